/*
 * Sort directions; EnumDeserializer matches incoming JSON "desc" or "asc" to DESC or ASC through
 * getValue.
 */
package ink.huaxun.core.enumeration;

/**
 * 排序类型
 *
 */
public enum OrderEnum implements BaseEnum {

    DESC("desc", "倒序"),
    ASC("asc", "正序"),
    ;

    private final String value;
    private final String note;

    OrderEnum(String value, String note) {
        this.value = value;
        this.note = note;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

}
