// Replacement for the Apollo platform's client library, which no registry serves: only the
// members this program calls, written from its callers.
package com.xforceplus.apollo.client.netty;

import com.xforceplus.apollo.msg.SealedMessage;

public interface IMessageListener {

    /**
     * @return true when the message is handled
     */
    boolean onMessage(SealedMessage sealedMessage);
}
