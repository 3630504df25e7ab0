import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SetupSmokeTest {
    @Test public void appName() {
        assertEquals("com.dralatix.cardinalhealth.multievent2014", RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(RuntimeEnvironment.getApplication().getString(com.dralatix.cardinalhealth.multievent2014.R.string.app_name));
    }
}
