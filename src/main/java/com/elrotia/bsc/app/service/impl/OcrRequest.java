/*
 * Holds nine request values in a mutable object that callers fill either through the public
 * setters or through the fluent builder, whose build() hands every collected value to the
 * package-private constructor. equals and hashCode both cover all nine fields. canEqual keeps
 * equality symmetric when a subclass is involved. toString prints every field, including the whole
 * file string, so its output grows with that content.
 */
package com.elrotia.bsc.app.service.impl;

public class OcrRequest {

    // 标题
    private String title;
    // 文件组id
    private String group;
    // 场景
    private int scene;
    // 文件内容
    private String file;
    // 文件类型
    private String fileSuffix;
    // 保留字段
    private String reserved;
    // 消息批次号
    private String customerNo;
    // 流水号
    private String serialNo;
    // 回调地址
    private String callbackUrl;

    /**
     * Package-private, so code outside this package creates instances only through builder();
     * arguments are stored exactly as given, with no null or range checks.
     */
    OcrRequest(String title, String group, int scene, String file, String fileSuffix, String reserved, String customerNo, String serialNo, String callbackUrl) {
        this.title = title;
        this.group = group;
        this.scene = scene;
        this.file = file;
        this.fileSuffix = fileSuffix;
        this.reserved = reserved;
        this.customerNo = customerNo;
        this.serialNo = serialNo;
        this.callbackUrl = callbackUrl;
    }

    /**
     * Each call returns a fresh builder whose string fields start null and whose scene starts at
     * 0, so any field left unset reaches the request with those defaults.
     */
    public static OcrRequestBuilder builder() {
        return new OcrRequestBuilder();
    }

    public String getTitle() {
        return this.title;
    }

    public String getGroup() {
        return this.group;
    }

    public int getScene() {
        return this.scene;
    }

    public String getFile() {
        return this.file;
    }

    public String getFileSuffix() {
        return this.fileSuffix;
    }

    public String getReserved() {
        return this.reserved;
    }

    public String getCustomerNo() {
        return this.customerNo;
    }

    public String getSerialNo() {
        return this.serialNo;
    }

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * Compares field by field and returns false at the first difference: two nulls count as equal,
     * a null and a non-null value do not, and scene is compared as a plain int. Asking the other
     * object's canEqual lets a subclass that overrides canEqual refuse equality with a plain
     * OcrRequest, which keeps a.equals(b) and b.equals(a) in agreement.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OcrRequest)) return false;
        final OcrRequest other = (OcrRequest) o;
        if (!other.canEqual(this)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$group = this.getGroup();
        final Object other$group = other.getGroup();
        if (this$group == null ? other$group != null : !this$group.equals(other$group)) return false;
        if (this.getScene() != other.getScene()) return false;
        final Object this$file = this.getFile();
        final Object other$file = other.getFile();
        if (this$file == null ? other$file != null : !this$file.equals(other$file)) return false;
        final Object this$fileSuffix = this.getFileSuffix();
        final Object other$fileSuffix = other.getFileSuffix();
        if (this$fileSuffix == null ? other$fileSuffix != null : !this$fileSuffix.equals(other$fileSuffix))
            return false;
        final Object this$reserved = this.getReserved();
        final Object other$reserved = other.getReserved();
        if (this$reserved == null ? other$reserved != null : !this$reserved.equals(other$reserved)) return false;
        final Object this$customerNo = this.getCustomerNo();
        final Object other$customerNo = other.getCustomerNo();
        if (this$customerNo == null ? other$customerNo != null : !this$customerNo.equals(other$customerNo))
            return false;
        final Object this$serialNo = this.getSerialNo();
        final Object other$serialNo = other.getSerialNo();
        if (this$serialNo == null ? other$serialNo != null : !this$serialNo.equals(other$serialNo)) return false;
        final Object this$callbackUrl = this.getCallbackUrl();
        final Object other$callbackUrl = other.getCallbackUrl();
        if (this$callbackUrl == null ? other$callbackUrl != null : !this$callbackUrl.equals(other$callbackUrl))
            return false;
        return true;
    }

    /**
     * Accepts any OcrRequest, subclasses included; a subclass that overrides this to test for its
     * own type makes equals fail in both directions against base instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OcrRequest;
    }

    /**
     * Folds the same nine fields that equals compares, so equal objects always get equal hashes.
     * Each step multiplies the running value by 59 and adds the field's hash, or 43 for null, and
     * overflow simply wraps; with a null title the first step gives 1 * 59 + 43 = 102, and scene
     * is added as its raw int. Because the fields are mutable, changing one after the object is
     * stored as a HashMap key or HashSet element changes its hash, and the entry can no longer be
     * found.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $group = this.getGroup();
        result = result * PRIME + ($group == null ? 43 : $group.hashCode());
        result = result * PRIME + this.getScene();
        final Object $file = this.getFile();
        result = result * PRIME + ($file == null ? 43 : $file.hashCode());
        final Object $fileSuffix = this.getFileSuffix();
        result = result * PRIME + ($fileSuffix == null ? 43 : $fileSuffix.hashCode());
        final Object $reserved = this.getReserved();
        result = result * PRIME + ($reserved == null ? 43 : $reserved.hashCode());
        final Object $customerNo = this.getCustomerNo();
        result = result * PRIME + ($customerNo == null ? 43 : $customerNo.hashCode());
        final Object $serialNo = this.getSerialNo();
        result = result * PRIME + ($serialNo == null ? 43 : $serialNo.hashCode());
        final Object $callbackUrl = this.getCallbackUrl();
        result = result * PRIME + ($callbackUrl == null ? 43 : $callbackUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null, and the full file string is included.
        return "OcrRequest(title=" + this.getTitle() + ", group=" + this.getGroup() + ", scene=" + this.getScene() + ", file=" + this.getFile() + ", fileSuffix=" + this.getFileSuffix() + ", reserved=" + this.getReserved() + ", customerNo=" + this.getCustomerNo() + ", serialNo=" + this.getSerialNo() + ", callbackUrl=" + this.getCallbackUrl() + ")";
    }

    /**
     * Mirrors the nine fields of OcrRequest; each method stores one value and returns the same
     * builder so calls chain, and a later call for the same field overwrites the earlier value.
     */
    public static class OcrRequestBuilder {
        private String title;
        private String group;
        private int scene;
        private String file;
        private String fileSuffix;
        private String reserved;
        private String customerNo;
        private String serialNo;
        private String callbackUrl;

        OcrRequestBuilder() {
        }

        public OcrRequestBuilder title(String title) {
            this.title = title;
            return this;
        }

        public OcrRequestBuilder group(String group) {
            this.group = group;
            return this;
        }

        public OcrRequestBuilder scene(int scene) {
            this.scene = scene;
            return this;
        }

        public OcrRequestBuilder file(String file) {
            this.file = file;
            return this;
        }

        public OcrRequestBuilder fileSuffix(String fileSuffix) {
            this.fileSuffix = fileSuffix;
            return this;
        }

        public OcrRequestBuilder reserved(String reserved) {
            this.reserved = reserved;
            return this;
        }

        public OcrRequestBuilder customerNo(String customerNo) {
            this.customerNo = customerNo;
            return this;
        }

        public OcrRequestBuilder serialNo(String serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public OcrRequestBuilder callbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
            return this;
        }

        /**
         * Copies the builder's current values into a new OcrRequest on every call, so one builder
         * can produce several requests, and later changes to the builder leave requests already
         * built untouched.
         */
        public OcrRequest build() {
            return new OcrRequest(this.title, this.group, this.scene, this.file, this.fileSuffix, this.reserved, this.customerNo, this.serialNo, this.callbackUrl);
        }

        @Override
        public String toString() {
            // Lists the builder's current values in the same field order as OcrRequest.toString,
            // so a half-filled builder can be inspected.
            return "OcrRequest.OcrRequestBuilder(title=" + this.title + ", group=" + this.group + ", scene=" + this.scene + ", file=" + this.file + ", fileSuffix=" + this.fileSuffix + ", reserved=" + this.reserved + ", customerNo=" + this.customerNo + ", serialNo=" + this.serialNo + ", callbackUrl=" + this.callbackUrl + ")";
        }
    }
}
