package com.elrotia.bsc.app.dao;

import com.elrotia.bsc.app.entity.Tiwin11;

import java.util.List;
import java.util.Map;

public interface Tiwin11Dao {

    /**
     * Takes an untyped parameter map, like Tiwin10Dao, and returns Tiwin11 detail rows.
     */
    List<Tiwin11> getInvoiceDetailInfo(Map map);
}
