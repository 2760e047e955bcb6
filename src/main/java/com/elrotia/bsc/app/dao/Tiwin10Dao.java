/*
 * Declares one query mapping an untyped parameter map to Tiwin10 rows.
 */
package com.elrotia.bsc.app.dao;

import com.elrotia.bsc.app.entity.Tiwin10;

import java.util.List;
import java.util.Map;

public interface Tiwin10Dao {

    List<Tiwin10> getInvoiceInfo(Map map);
}
