package com.quadetia.ads.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayBeanFactory implements JsonArrayFactory {
    public Class beanClass;

    public JsonArrayBeanFactory(Class cls) {
        this.beanClass = cls;
    }

    /**
     * beanClass needs an accessible no-arg constructor. A failed instantiation and a class that is
     * not JsonArraySerializable both surface as the same undeclared JSONException.
     */
    public JsonArraySerializable create(JSONArray array) {
        JsonArraySerializable bean;
        try {
            bean = (JsonArraySerializable)this.beanClass.newInstance();
        } catch (Exception e) {
            // rethrow the checked JSONException without declaring it
            throw sneakyThrow(new JSONException("newInstance failed!"));
        }

        bean.readFromJsonArray(array);
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
