package obnerel.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import obnerel.core.SdkTestBase;
import org.junit.Test;

public class AccountLoginTest extends SdkTestBase {

    @Test
    public void accountLoginHandsTokenAndUidToTheGame() {
        String name = loginVerified("");
        assertNotNull(token);
        assertEquals(token, obnerel.core.base.KyzhSpDatas.TOKEN);
        assertNotNull(name);
    }
}
