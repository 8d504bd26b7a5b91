/*
 * Checks that toQueryString writes position type 4 as the form-encoded label 应用, then the label as
 * key and the name with its space as plus; the position 3 does not appear.
 */
package com.yz.tv.appstore.vo;

import static org.junit.Assert.assertEquals;

import com.yz.tv.util.StringUtils;

import org.junit.Test;

public class InfoOfPositionTest {

    @Test
    public void aTileClickIsRecordedWithItsPositionType() {
        InfoOfPosition tile = new InfoOfPosition();
        tile.setPosition(3);
        tile.setPositionType(4);
        tile.setLabel("101");
        tile.setName("Chess Master");
        assertEquals("positionType=" + StringUtils.encode("应用", "UTF-8") + ",key=101,name=Chess+Master",
                tile.toQueryString());
    }
}
