package login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldania.souyue.R;

/**
 * Stand-in for the host app's sign-in page: signs the typed account id and nickname in through
 * UserSession, with no password, and returns RESULT_OK; an empty id is refused.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText idView;
    private EditText nicknameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        idView = (EditText) findViewById(R.id.login_id);
        nicknameView = (EditText) findViewById(R.id.login_nickname);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so an id of only spaces counts as empty.
        String id = idView.getText().toString().trim();
        if (id.isEmpty()) {
            Toast.makeText(this, R.string.host_login_no_id, Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed nickname may be empty.
        UserSession.login(id, nicknameView.getText().toString().trim(), "");
        // RESULT_OK only after signing in; leaving with back returns RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
