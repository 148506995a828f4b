package cn.obvoto.frame.pay.alipay;

/**
 * The result string of Alipay's PayTask.pay, "resultStatus={9000};memo={...};result={...}", split
 * into its three values. A missing part (or a null string) leaves its field null.
 */
public class Result {

    public String resultStatus;
    public String memo;
    public String result;

    public Result(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between "key={" and the "}" that ends the part (before the next ";" or at the end
     * of the string). The value itself may hold braces and semicolons.
     */
    private static String getValue(String raw, String key) {
        String _prefix = key + "={";
        int _start = raw.startsWith(_prefix) ? 0 : raw.indexOf(";" + _prefix);
        if (_start < 0) {
            return null;
        }
        if (_start > 0) {
            _start++;
        }
        _start += _prefix.length();
        int _end = raw.indexOf("};", _start);
        while (_end >= 0 && !startsWithKey(raw, _end + 2)) {
            _end = raw.indexOf("};", _end + 1);
        }
        if (_end < 0) {
            _end = raw.lastIndexOf('}');
        }
        return _end < _start ? null : raw.substring(_start, _end);
    }

    private static boolean startsWithKey(String raw, int index) {
        return raw.startsWith("resultStatus={", index) || raw.startsWith("memo={", index)
                || raw.startsWith("result={", index);
    }
}
