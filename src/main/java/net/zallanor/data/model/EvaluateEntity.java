/*
 * Holds one text field that Gson fills from an answer; it has no setter.
 */
package net.zallanor.data.model;

/**
 * Description: 词条查询接口实体
 */
public class EvaluateEntity {

    private String stringContent;

    public String getStringContent() {
        return stringContent;
    }
}
