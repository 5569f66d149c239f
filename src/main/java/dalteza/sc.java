package dalteza;

import android.app.Application;

/** The application base class that CopApplication extends. */
public class sc extends Application {
}
