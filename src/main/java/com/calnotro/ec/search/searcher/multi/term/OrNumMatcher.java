/*
 * Finds a numeric field clause such as "OR (price:30)" or "price:30" in query text and returns its
 * digits. It keeps the clause in text so that peel can remove it from the content and peelText can
 * return it.
 */
package com.calnotro.ec.search.searcher.multi.term;

public class OrNumMatcher extends TermMatcher {
    private String[] regexs;
    
    private String text;

    public OrNumMatcher(String name) {
        regexs = getRegexWithFieldName(name);
    }

    public String[] getRegexWithFieldName(String name) {
        return new String[] { "(?i)(OR\\s*\\(\\s*" + name + "\\s*:\\s*\\d+\\s*\\))",
                "(?i)(OR\\s*" + name + "\\s*:\\s*\\d+)", "(?i)(\\(\\s*" + name + "\\s*:\\s*\\d+\\s*\\))",
                "(?i)(" + name + "\\s*:\\s*\\d+)" };
    }

    @Override
    public String match(String content) {
        // text is not reset here, so after a call that finds nothing, peel and peelText still use
        // the clause from the last successful match.
        if (content == null || content.length() <= 0) {
            return null;
        }
        for (String reg : regexs) {
            String value = getValue(content, reg);
            if (value != null) {
                text = value;
                value = getValue(value, "(\\d+)");
                if (value != null) {
                    return value.trim();
                }
            }
        }
        return null;
    }

    @Override
    public String peel(String content) {
        if (text != null && text.length() > 0) {
            return content.replace(text, "");
        }
        return content;
    }

    @Override
    public String peelText() {
        return text;
    }

}
