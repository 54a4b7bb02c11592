package com.solsarel.hysmartplus.xml.parser;

import com.solsarel.aj.utils.Area;

import java.io.InputStream;

/**
 * 区域XML解析器接口
 *
 */
public interface AreaParser {
    /**
     * 解析
     * @param is 区域XML输入流
     * @return 解析得到的区域
     * @throws Exception 解析失败
     */
    public Area parse(InputStream is) throws Exception;
    
    
}
