/*
 * Lists the comparison operators a query condition may use. Each constant pairs a value exposed
 * through BaseEnum.getValue with a readable note, and the values follow QueryWrapper method names,
 * for example isNull rather than is_null.
 */
package ink.huaxun.core.enumeration;

/**
 * 查询类型，value为QueryWrapper的方法名
 *
 */
public enum QueryEnum implements BaseEnum {

    EQ("eq", "等于"),
    IN("in", "包含"),
    LIKE("like", "模糊"),
    GT("gt", "大于"),
    GE("ge", "大于等于"),
    LT("lt", "小于"),
    LE("le", "小于等于"),
    IS_NULL("isNull", "为空"),
    IS_NOT_NULL("isNotNull", "不为空"),
    ;

    private final String value;
    private final String note;

    QueryEnum(String value, String note) {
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
