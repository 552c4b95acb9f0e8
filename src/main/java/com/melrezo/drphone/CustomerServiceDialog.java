/*
 * Lists customer-service phone numbers from a JSON array as tappable rows in a dialog. Tapping a
 * row opens an AlertMessageDialog titled with the call prompt and showing the number. Its positive
 * button starts a direct call intent. Unlike the password dialog, this dialog closes on an outside
 * touch.
 */
package com.melrezo.drphone;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

public final class CustomerServiceDialog extends Dialog {
    private Context context;
    private LinearLayout container;
    /**
     * Read only once, during construction; later changes to the array add no rows.
     */
    private JSONArray phones;

    public CustomerServiceDialog(final Context context, JSONArray phones) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer_service);
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.phones = phones;
        container = (LinearLayout) this.findViewById(R.id.linea_customer_service);
        // Must come after setContentView and the container lookup, since the rows are added to
        // that container.
        addPhoneItems();

    }

    private void addPhoneItems() {
        LayoutInflater inflater = (LayoutInflater) this
                .getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An empty array gives an empty list. An entry that cannot be read as a string skips only
        // its own row, because the catch is inside the loop.
        for (int i = 0; i < phones.length(); i++) {
            try {
                String phone = phones.getString(i);
                View v = inflater.inflate(R.layout.item_customer_service, null);

                final TextView phoneView = (TextView) v.findViewById(R.id.tv_phone_call);
                phoneView.setText(phone);
                container.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number is read back from the row's text at tap time.
                        final String phoneNumber = phoneView.getText() + "";
                        new AlertMessageDialog(context,
                                context.getString(R.string.message_call), phoneNumber,
                                context.getString(R.string.ok), context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg) {
                                        // Exceptions from building or starting the call intent are
                                        // swallowed.
                                        try {
                                            // Uri.fromParts builds a tel: URI with the number as
                                            // its scheme-specific part; ACTION_CALL dials without
                                            // a further user step.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
                                            if (ActivityCompat.checkSelfPermission(context,
                                                    Manifest.permission.CALL_PHONE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                Toast.makeText(context, context.getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                                            }
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                        }

                                    }
                                }, new DialogInterface.OnClickListener() {
                            // The handler is empty because AlertDialog closes itself when any of
                            // its buttons is tapped.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
