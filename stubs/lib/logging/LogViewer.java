// Stand-in for the debug log-viewer library the app opens from the setup tab outside release
// builds (not served by a registry here): an Activity that shows the app's logcat output.
package logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogViewer extends Activity {
    private static final String EXTRA_MODE = "log_viewer_mode";

    /** The Intent that opens the viewer; the mode is handed on as an extra. */
    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, LogViewer.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) log.append(line).append('\n');
            }
        } catch (IOException e) {
            log.append(e);
        }
        text.setText(log);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
