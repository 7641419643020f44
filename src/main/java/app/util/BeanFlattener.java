/*
 * Flattens an object graph into a map using reflection: bean-valued fields and lists recurse, keys
 * grow from the chain of simple class names joined by "$" with list positions inserted, and a bean
 * with any other non-null field is stored under its own key. flattenObject and flattenList call
 * each other and share the caller's map.
 */
package app.util;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指定一个bean，将bean及其成员bean按“前缀+类名”为key放入map
 */
public class BeanFlattener {
    /**
     * 遍历一个bean中所有有值的public字段或带JSONField注解的字段，
     * 成员bean与List递归处理，其余情况以“前缀+类名”为key，把当前bean放入参数变量map里
     * @param map 用于接收所有key,value的map实例对象
     * @param sup 当前处理的bean的Class对象
     * @param psup 当前处理的bean实例对象
     * @param prefix 用于拼接类成员字段的字符串前缀
     */
    public static boolean flattenObject( HashMap<String, Object> map, Class<?> sup, Object psup, String prefix ) {
        if (psup instanceof List || psup instanceof ArrayList<?>){
            List<?> list = (List<?>)psup;
            flattenList(map, prefix, list);
        } else {
            // 递归获取类的属性
            Class<?> supClass = sup;

            // Only fields declared on this exact class are seen; inherited fields are not walked.
            Field[] fieldArray = supClass.getDeclaredFields();

            for (Field field : fieldArray) {
                int modifiers = field.getModifiers(); // 对于public int i; 则modifiers=1
                JSONField annotation = field.getAnnotation(JSONField.class);
                // A modifiers value of 1 means public and nothing else, so public static or public
                // final fields are skipped unless annotated with JSONField.
                if (!(modifiers == 1 || annotation != null)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object object = field.get(psup);
                    if (null == object) continue;

                    String fieldNamedType = field.getGenericType().toString(); //类名
                    System.out.println("type:"+fieldNamedType);
                    // The choice goes by the generic type text. For an Order bean, a field of
                    // class com.x.Item gives "class com.x.Item" and recurses with prefix "Order$",
                    // so the Item is later keyed "Order$Item". "java.util.List<com.x.Line>" goes
                    // to flattenList, and anything else, such as int or List<String>, stores the
                    // current bean.
                    if (fieldNamedType.startsWith("class com.") || fieldNamedType.startsWith("interface com.")) { //在業包內的實體
                        //接下来处理当前bean类成员实体时要加前缀及类名与现有前缀生成新的前缀
                        String ppre = prefix  + supClass.getSimpleName() + "$";
                        flattenObject(map, object.getClass(), object, ppre);
                    } else if (fieldNamedType.startsWith("java.util.List<com.")) { //業包內的List, 注意，只寫起始就可，因爲後面還會有具體類型
                        flattenList(map, prefix + supClass.getSimpleName(), (List<?>)object);
                    } else { //業包外，或特別的東西，比如List<String>
                        String key = prefix + supClass.getSimpleName();
                        // The first bean stored under a key is kept; a later bean with the same
                        // key path is dropped.
                        if (!map.containsKey(key)) {
                            map.put(key, psup);
                        }
                    }
                } catch (IllegalAccessException accessEx) {
                    accessEx.printStackTrace();
                    return false;
                } catch (IllegalArgumentException argEx) {
                    argEx.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 将一个List实例对象中所有的成员bean打散开来放入到一个map实例对象中
     * @param map 用于接收所有key,value的map实例对象
     * @param prefix 拼接类成员字段的字符串前缀
     * @param pplist 当前在处理的List实例对象
     */
    public static void  flattenList(HashMap<String, Object> map, String prefix, List<?> pplist) {
        if (null == pplist)
            return;
        else if (pplist.isEmpty()) return;

        int idx = 0;
        for (Object item : pplist) {
            // Each item gets the prefix plus "$index$", e.g. prefix "Order" gives "Order$0$" and
            // "Order$1$", so a Line item is keyed "Order$0$Line".
            String pre = prefix + "$"; //先放一個$號作分隔
            pre = pre + idx; //List中类的個數編號
            pre = pre + "$";
            flattenObject(map, item.getClass(), item, pre);
            idx++;
        }
    }
}
