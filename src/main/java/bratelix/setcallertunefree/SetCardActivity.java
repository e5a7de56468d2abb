package bratelix.setcallertunefree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The set-card screen that the ring dialog opens; it shows its title.
 */
public class SetCardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A lone TextView is the whole layout, so tests read it as the content view's first child.
        TextView title = new TextView(this);
        title.setText(getTitle());
        setContentView(title);
    }
}
