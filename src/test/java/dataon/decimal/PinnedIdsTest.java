package dataon.decimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

/**
 * The hand-written R classes keep their numbers: aapt, through res/values/public.xml, gives each
 * resource they name the same id (fails when public.xml is stale; README says how to rewrite it).
 */
public class PinnedIdsTest {
    private static final Map<String, String> AAPT_TYPE = Map.of("Color2", "color", "Drawable2", "drawable",
            "Id", "id", "IdRes", "id", "Layout2", "layout", "LayoutRes", "layout", "Strings", "string",
            "StringRes", "string");

    @Test
    public void handWrittenIdsAreTheResourceTableIds() throws Exception {
        int checked = 0;
        for (Class<?> r : new Class<?>[] {com.dalnelix.R.class, decimal.dataon.ocr.R.class,
                com.example.dataonsdkinterface.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                Class<?> aapt = Class.forName("dataon.decimal.R$" + AAPT_TYPE.get(type.getSimpleName()));
                for (Field f : type.getDeclaredFields()) {
                    Field built;
                    try {
                        built = aapt.getField(f.getName());
                    } catch (NoSuchFieldException notAResourceYet) {
                        continue;
                    }
                    assertEquals(type.getName() + "." + f.getName(), f.getInt(null), built.getInt(null));
                    checked++;
                }
            }
        }
        assertTrue("too few names checked: " + checked, checked > 900);
    }
}
