package cn.com.dranerio.dict;

import static org.junit.Assert.assertEquals;

import cn.com.dranerio.domain.Dict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dictionary: lookup screen, word popup, settings, user words, and the rules mended in them. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @Test
    public void dictGivesPhoneticAndDefinitionEachItsOwnValue() {
        Dict dict = new Dict();
        dict.setPhonetic("ма`ма");
        dict.setDefinition("妈妈");
        assertEquals("ма`ма", dict.getPhonetic());
        assertEquals("妈妈", dict.getDefinition());
    }
}
