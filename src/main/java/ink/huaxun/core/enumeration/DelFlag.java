/*
 * Soft-delete states; the value field is also marked as what MyBatis-Plus stores in the column.
 */
package ink.huaxun.core.enumeration;

import com.baomidou.mybatisplus.annotation.EnumValue;

/**
 * 删除标记
 *
 */
public enum DelFlag implements BaseEnum {

    NORMAL("0", "正常"),
    /**
     * Its value is the text now(), not a digit code like NORMAL's 0.
     */
    DELETE("now()", "删除"),
    ;

    @EnumValue
    private final String value;
    private final String note;

    DelFlag(String value, String note) {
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
