package com.telveno.coco.dao;

import com.alibaba.fastjson.JSON;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

/**
 * Stores a List<String> in one TEXT column as a JSON array, so any string, commas included, and
 * the empty list come back as they went in.
 */
public class StringConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // Null maps to null in both directions, which keeps it apart from the empty list. The
        // empty list is stored as "[]".
        if (databaseValue == null) {
            return null;
        }
        return JSON.parseArray(databaseValue, String.class);
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return JSON.toJSONString(entityProperty);
    }
}
