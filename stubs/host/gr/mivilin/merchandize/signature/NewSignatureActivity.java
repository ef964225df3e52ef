// Stands in for the host app's signature screen (gr.mivilin.merchandize): stores a signature drawn from the name it is given and returns it.
package gr.mivilin.merchandize.signature;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import stubs.HostApp;

public class NewSignatureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The name stands for the drawing: a caller may give it, else the customer signs.
        String name = intent.getStringExtra("SIGNATURE_FULL_NAME");
        if (name == null) {
            name = "Customer " + intent.getStringExtra("cusid");
        }
        // An existing signature is signed again under its id.
        String id = intent.getStringExtra("SIGNATURE_ID");
        if (id == null) {
            id = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
        }
        try {
            byte[] image = HostApp.png(300, 100, Color.WHITE, name);
            SQLiteDatabase db = HostApp.openDatabase(this);
            File file = new File(new File(db.getPath()).getParentFile(), "Signatures/" + id + ".png");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), image);
            ContentValues values = new ContentValues();
            values.put("signatureID", id);
            values.put("SignatureImage", image);
            db.replace("tblSignature", null, values);
            db.close();
            setResult(RESULT_OK, new Intent()
                    .putExtra("SIGNATURE_FILEPATH", file.getPath())
                    .putExtra("SIGNATURE_ID", id)
                    .putExtra("QUESTION_ID", intent.getIntExtra("QUESTION_ID", -1))
                    .putExtra("SIGNATURE_FULL_NAME", name)
                    .putExtra("SIGNATURE_URI", Uri.fromFile(file).toString()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        finish();
    }
}
