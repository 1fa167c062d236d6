/*
 * Masking categories chosen through the Sensitive annotation; SensitiveSerialize maps each one to
 * a DataDesUtil routine.
 */
package ink.huaxun.core.enumeration;

/**
 * 隐私数据类型
 *
 */
public enum SensitiveType implements BaseEnum {

    CHINESE_NAME("0", "中文姓名"),
    ID_CARD("1", "身份证号"),
    MOBILE("2", "手机号"),
    ADDRESS("3", "地址"),
    EMAIL("4", "电子邮箱"),
    BANK_CARD("5", "银行卡"),
    /**
     * ETC takes its length from the annotation's custom and length settings instead of using a
     * fixed format.
     */
    ETC("99", "自定义");

    private final String value;
    private final String note;

    SensitiveType(String value, String note) {
        this.value = value;
        this.note = note;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    public String getNote() {
        return this.note;
    }
}
