package dataon.decimal;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CopApplicationTest {
    @Test
    public void applicationStartsFromTheManifest() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CopApplication);
        assertSame(app, CopApplication.getInstance());
    }
}
