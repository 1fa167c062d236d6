/*
 * Holds the column name of the soft-delete flag that query code shares.
 */
package ink.huaxun.core.constant;

public class QueryConstant {

    public static final String DEL_FLAG = "del_flag";
}
