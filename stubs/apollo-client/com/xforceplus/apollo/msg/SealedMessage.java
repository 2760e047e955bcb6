// Replacement for the Apollo platform's client library, which no registry serves: only the
// members this program calls, written from its callers.
package com.xforceplus.apollo.msg;

import lombok.Data;

/**
 * One platform message: a header naming the request and a payload carrying its object.
 */
@Data
public class SealedMessage {

    private Header header;

    private Payload payload;

    @Data
    public static class Header {
        private String requestName;
    }

    @Data
    public static class Payload {
        private Object obj;
    }
}
