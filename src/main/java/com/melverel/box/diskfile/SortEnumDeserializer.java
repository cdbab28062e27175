/*
 * fastjson deserializer that builds Attribute sort constants from JSON fields, choosing the parse
 * by the requested type.
 */
package com.melverel.box.diskfile;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class SortEnumDeserializer implements ObjectDeserializer {

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type,
                            Object fieldName) {
        // Sort keys are read as strings and mapped by fromColumn, sort orders as ints mapped by
        // fromCode; other target types yield null.
        if (type.equals(Attribute.SORT_KEY.class)) {
            String info = parser.parseObject(String.class);
            return (T) Attribute.SORT_KEY.fromColumn(info);
        }
        if (type.equals(Attribute.SORT_ORDER.class)) {
            int info = parser.parseObject(int.class);
            return (T) Attribute.SORT_ORDER.fromCode(info);
        }

        return null;
    }

    @Override
    public int getFastMatchToken() {
        return 2;
    }

}
