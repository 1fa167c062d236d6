/*
 * A QueryWrapper that also carries the entity class whose @BindQuery fields describe joins, the
 * field names to keep, and the main entity class used for the table name. getBindQueryAnnos turns
 * each non-ignored @BindQuery field into a Joiner, and joins with the same join and condition
 * share one alias. getAnnotationJoiners then keeps only those named in the field collection.
 */
package ink.huaxun.core.reflect;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import ink.huaxun.core.annotation.BindQuery;
import ink.huaxun.core.query.JoinCondition;
import ink.huaxun.core.query.Joiner;
import ink.huaxun.core.util.JoinQueryUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class JoinQueryWrapper<T> extends QueryWrapper<T> {

    private Class<T> mainEntityClass;
    /**
     * Set only by the two-argument constructor; BaseService.getList checks it for null to choose
     * the plain selectList path.
     */
    private Class<?> clazz;
    private Collection<String> fields;

    public JoinQueryWrapper(Class<?> clazz, Collection<String> fields) {
        this.clazz = clazz;
        this.fields = fields;
    }

    public JoinQueryWrapper() {
    }

    public List<T> queryList(Class<?> entityClazz) {
        return JoinCondition.queryList(this, entityClazz);
    }

    public List<Joiner> getAnnotationJoiners() {
        return getAnnotationJoiners(this.clazz, this.fields);
    }

    /**
     * Requires setMainEntityClass to have been called first; otherwise a null class is passed on.
     */
    public String getEntityTable() {
        return JoinQueryUtil.getEntityTableName(getMainEntityClass());
    }

    public static List<Joiner> getAnnotationJoiners(Class<?> clazz, Collection<String> fieldNames) {
        List<Joiner> annotationList = getBindQueryAnnos(clazz);
        // A null collection means no filter and every joiner is returned; an empty collection
        // keeps none.
        if (fieldNames == null) {
            return annotationList;
        }
        if (!annotationList.isEmpty()) {
            List<Joiner> matchedAnnoList = new ArrayList<>();
            for (Joiner annotation : annotationList) {
                if (fieldNames.contains(annotation.getFieldName())) {
                    matchedAnnoList.add(annotation);
                }
            }
            return matchedAnnoList;
        }

        // This empty list is immutable, so callers must copy it before adding.
        return Collections.emptyList();
    }

    public static List<Joiner> getBindQueryAnnos(Class<?> clazz) {
        List<Joiner> annotations = null;
        List<Field> declaredFields = JoinQueryUtil.extractFields(clazz, BindQuery.class);
        // Aliases are numbered from r1 on each call; for example, two fields joining on the same
        // join and condition both get r1, and a later different join gets r2.
        int index = 1;
        Map<String, String> joinOn2Alias = new HashMap<String, String>();
        for (Field field : declaredFields) {
            final BindQuery query = field.getAnnotation(BindQuery.class);
            if (query != null && !query.ignore()) {
                if (annotations == null) {
                    annotations = new ArrayList<Joiner>();
                }

                Joiner joiner = new Joiner(field, query);
                // A joiner with a blank join gets no alias and is not parsed, yet it is still
                // added to the list.
                if (StringUtils.isNotBlank(joiner.getJoin())) {
                    String key = joiner.getJoin() + ":" + joiner.getCondition();
                    String alias = joinOn2Alias.get(key);
                    if (alias == null) {
                        alias = "r" + index;
                        joiner.setAlias(alias);
                        ++index;
                        joinOn2Alias.put(key, alias);
                    } else {
                        joiner.setAlias(alias);
                    }
                    joiner.parse();
                }

                annotations.add(joiner);
            }
        }
        if (annotations == null) {
            annotations = Collections.emptyList();
        }

        return annotations;
    }


    public Class<T> getMainEntityClass() {
        return mainEntityClass;
    }

    public void setMainEntityClass(final Class<T> mainEntityClass) {
        this.mainEntityClass = mainEntityClass;
    }

    public Class<?> getClazz() {
        return clazz;
    }

}
