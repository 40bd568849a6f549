/*
 * Finds a numeric field clause such as "AND (price:30)" or "+price:30" in query text and returns
 * its digits. match keeps the clause it found in text, and peel and peelText then use that clause,
 * so match must be called first.
 */
package com.calnotro.ec.search.searcher.multi.term;

public class AndNumMatcher extends TermMatcher {
    private String[] regexs;
    
    private String text;

    public AndNumMatcher(String name) {
        regexs = getRegexWithFieldName(name);
    }

    public String[] getRegexWithFieldName(String name) {
        // Patterns run from most to least specific, so an operator and parentheses are taken with
        // the clause when they are present; name is spliced in as regex source and matched
        // case-insensitively.
        return new String[] { "(?i)(AND\\s*\\(\\s*" + name + "\\s*:\\s*\\d+\\s*\\))",
                "(?i)(\\+\\s*\\(\\s*" + name + "\\s*:\\s*\\d+\\s*\\))", "(?i)(AND\\s*" + name + "\\s*:\\s*\\d+)",
                "(?i)(\\+\\s*" + name + "\\s*:\\s*\\d+)", "(?i)(\\(\\s*" + name + "\\s*:\\s*\\d+\\s*\\))",
                "(?i)(" + name + "\\s*:\\s*\\d+)" };
    }

    @Override
    public String match(String content) {
        // Cleared on every call, so after a failed match peel leaves the content as it is.
        text = null;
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
