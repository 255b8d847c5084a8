package com.bravenia.xiaobai.alipay;

import java.util.Map;

/** The result map of Alipay's payV2: "resultStatus" ("9000" paid, "8000" pending ...), "result". */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
