/*
 * Parses ResultInfo with the app's Gson and checks the paging reads, as plain JUnit with no
 * Android runner. getDataCount prefers the count inside a "data" object over the top-level count.
 * getDataData returns the inner "data" only when "data" is an object, and null when it is an array
 * or absent.
 */
package cn.obvoto.frame.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.obvoto.frame.utils.CommonUtil;

import org.junit.Test;

public class ResultInfoTest {

    private static ResultInfo parse(String json) {
        return CommonUtil.getGson().fromJson(json, ResultInfo.class);
    }

    @Test
    public void pagingTotalIsDataCountElseTopCount() {
        ResultInfo paged = parse("{\"flag\":\"success\",\"count\":3,\"data\":{\"data\":[1,2],\"count\":25}}");
        assertEquals(25, paged.getDataCount());
        assertEquals(3, paged.getCount());
        assertEquals(2, paged.getDataData().getAsJsonArray().size());

        // With "data" an array, the top count 7 is used and there is no inner data.
        ResultInfo plain = parse("{\"flag\":\"success\",\"count\":7,\"data\":[1]}");
        assertEquals(7, plain.getDataCount());
        assertNull(plain.getDataData());
        assertNull(parse("{\"flag\":\"fail\",\"count\":0}").getDataData());
    }
}
