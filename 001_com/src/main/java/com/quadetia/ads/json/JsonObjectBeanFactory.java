package com.quadetia.ads.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectBeanFactory implements JsonObjectFactory {
    Class beanClass;

    public JsonObjectBeanFactory(Class clazz) {
        this.beanClass = clazz;
    }

    /**
     * beanClass needs an accessible no-arg constructor. A failed instantiation and a class that is
     * not JsonObjectSerializable both surface as the same undeclared JSONException.
     */
    public JsonObjectSerializable create(JSONObject json) {
        JsonObjectSerializable bean;
        try {
            bean = (JsonObjectSerializable)this.beanClass.newInstance();
        } catch (Exception e) {
            // rethrow the checked JSONException without declaring it
            throw sneakyThrow(new JSONException("newInstance failed!"));
        }

        bean.readFromJsonObject(json);
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
