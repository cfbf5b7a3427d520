/*
 * Builds the string that the ECC, RSA and SM2 signing and verification methods sign: parameters
 * joined as key=value pairs with &, in sorted key order.
 */
package com.fenlarel.product.security.constant;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class Common {

    /*参数字符集编码*/
    public static final String CHARSET = "UTF-8";

    /**
     * 按参数名顺序排序
     * @param param 参数
     * @return 排序后参数
     */
    public static String getSortParam(Map<String,String> param){
        Set<String> keys = param.keySet();
        String[] paramArr = keys.toArray(new String[keys.size()]);
        // Sorting uses String natural order, which is case-sensitive, so {b=2, a=1, B=3} becomes
        // B=3&a=1&b=2.
        Arrays.sort(paramArr);
        StringBuilder paramStr = new StringBuilder();
        Stream.of(paramArr).forEach(key -> {
            paramStr.append(key).append("=").append(param.get(key)).append("&");
        });
        // Drops the trailing &. An empty map leaves length 0, so substring(0,-1) throws
        // StringIndexOutOfBoundsException.
        return paramStr.substring(0,paramStr.length()-1);
    }
}
