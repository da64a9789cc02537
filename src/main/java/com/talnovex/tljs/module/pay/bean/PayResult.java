/*
 * Splits the raw Alipay SDK result string into its status and result parts at construction, so
 * callers only read ready-made strings. A null input leaves both parts as empty strings rather
 * than null.
 */
package com.talnovex.tljs.module.pay.bean;

/**
 * 支付宝支付结果，解析 resultStatus={...};memo={...};result={...} 格式的字符串
 */
public class PayResult {
    /**
     * Every key that may start the next section; getValue ends a value at the nearest of them.
     */
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 中花括号里的内容；值到下一个 "};key={" 或最后一个 "}" 为止，所以值里可以含有 ";" 和花括号
     */
    private static String getValue(String raw, String key) {
        // Worked example: for "resultStatus={a};memo={b};result={c}", resultStatus starts at index
        // 14 and ends at the "};memo={" found at 15, giving "a"; result starts at 34, no later key
        // follows, so it ends at the last brace (35), giving "c".
        String prefix = key + "={";
        int start = -1;
        // 从头逐个查找，跳过 "result" 落在 "resultStatus" 上这类前缀相同的情况
        int from = 0;
        while (true) {
            int i = raw.indexOf(prefix, from);
            if (i < 0) {
                return "";
            }
            // A match counts only at the very start or right after ';', so the same text inside
            // another key's value is passed over.
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
            from = i + 1;
        }
        int end = -1;
        for (String other : KEYS) {
            int i = raw.indexOf("};" + other + "={", start);
            if (i >= 0 && (end < 0 || i < end)) {
                end = i;
            }
        }
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // Also covers a value with no closing brace at all, which then comes back empty.
        if (end < start) {
            return "";
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
