/*
 * Lets the user create or edit a note for one competition entry. onCreate decodes a
 * CompetitionApplication from the JSON "application" intent extra, fills the header labels, and
 * wires pickers for sex and for two dates. If the entry's note id is not -1, loadData fetches that
 * note and display copies it into the inputs. submit builds form fields from the inputs plus the
 * entry, then POSTs to the collection URL for a new note or PUTs to the item URL for an existing
 * one, and closes the screen on success. The fields sex, outshelltime, injointime and noteid are
 * state shared by the pickers, display and submit.
 */
package com.quatania.guguxinge.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.activity.InformationSexDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.GuguSexDialogFragment;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.Note;
import com.quatania.guguxinge.utils.DateUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Calendar;
import java.util.Date;

public class NoteDetailActivity extends CBSActivity {

    /**
     * url_new has only the host placeholder. url_edit and url share one pattern that also takes
     * the note id: submit uses url_edit and loadData uses url.
     */
    private String url_new = "%s/note/api/v1/notes";
    private String url_edit = "%s/note/api/v1/notes/%d";
    private String url = "%s/note/api/v1/notes/%d";

    private CompetitionApplication application;
    private String competitionname;
    private TextView competitionnameView;
    private TextView matchernameView;
    private TextView footringView;
    private EditText fuyearView;
    private EditText fucodeView;
    private EditText fufootringView;
    private EditText muyearView;
    private EditText mucodeView;
    private EditText mufootringView;
    private TextView sexView;
    private TextView outshelltimeView;
    private TextView injointimeView;
    private EditText feathercolorView;
    private EditText remarkView;

    /**
     * A value of 1 shows "雄" and any other value shows "雌". It is sent as-is in the "sex" form
     * field.
     */
    private int sex = 0;
    /**
     * outshelltime and injointime hold seconds since the epoch, with 0 meaning unset. The date
     * pickers multiply by 1000L to get milliseconds, and a value of 0 opens the picker on today.
     */
    private int outshelltime;
    private int injointime;

    /**
     * -1 marks a new note. It selects POST rather than PUT in submit and is replaced by the server
     * id after a successful create.
     */
    private int noteid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notedetail);
        String application_str = getIntent().getStringExtra("application");
        // A missing or empty extra decodes to null here, which the check below catches.
        application = F.getGson().fromJson(application_str, CompetitionApplication.class);
        competitionname = getIntent().getStringExtra("competitionname");

        if (application == null) {
            Toast.show("参数错误");
            finish();
            // The early return is required because everything below dereferences application.
            return;
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteDetailActivity.this.finish();
            }
        });

        competitionnameView = (TextView) findViewById(R.id.note_competitionname);
        matchernameView = (TextView) findViewById(R.id.note_matchername);
        footringView = (TextView) findViewById(R.id.note_footring);
        fuyearView = (EditText) findViewById(R.id.note_fu_year);
        fucodeView = (EditText) findViewById(R.id.note_fu_code);
        fufootringView = (EditText) findViewById(R.id.note_fu_footring);
        muyearView = (EditText) findViewById(R.id.note_mu_year);
        mucodeView = (EditText) findViewById(R.id.note_mu_code);
        mufootringView = (EditText) findViewById(R.id.note_mu_footring);
        sexView = (TextView) findViewById(R.id.note_sex_tv);
        outshelltimeView = (TextView) findViewById(R.id.note_outshelltime_tv);
        injointimeView = (TextView) findViewById(R.id.note_injointime_tv);
        feathercolorView = (EditText) findViewById(R.id.note_feathercolor);
        remarkView = (EditText) findViewById(R.id.note_remark);

        competitionnameView.setText(competitionname);
        matchernameView.setText(application.getMatchername());
        footringView.setText(application.getFootring());
        // sex is still 0 at this point, so the label starts as "雌" until a note loads or the user
        // picks a value.
        sexView.setText(sex == 1 ? "雄" : "雌");

        findViewById(R.id.note_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuguSexDialogFragment fragment = new GuguSexDialogFragment();
                fragment.setTitle("选择性别");
                // Preselects the current value so reopening the dialog reflects the last choice.
                fragment.setSex(sex);
                fragment.show(getSupportFragmentManager(), "gugu_sex");
                fragment.setOnConfirmListener(new InformationSexDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment fragment, int sex) {
                        // Negative values are ignored and leave the dialog open, so nothing
                        // changes until a valid choice is confirmed.
                        if (sex > -1) {
                            fragment.dismiss();
                            NoteDetailActivity.this.sex = sex;
                            sexView.setText(NoteDetailActivity.this.sex == 1 ? "雄" : "雌");
                        }
                    }
                });

            }
        });

        findViewById(R.id.note_outshelltime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                if (outshelltime != 0) {
                    // The 1000L literal makes the multiplication long; an int product would
                    // overflow for any current timestamp in seconds.
                    c.setTime(new Date(outshelltime * 1000L));
                }
                DatePickerDialog dialog = new DatePickerDialog(NoteDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shifted by one, e.g. index 0 becomes
                        // "01". The string is both shown and parsed back below.
                        String date = String.format("%d-%02d-%02d", year, monthOfYear+ 1, dayOfMonth);
                        // Parses the picked day with the same pattern to get the int timestamp
                        // that submit sends.
                        outshelltime = DateUtils.stringToTimeStamp(date, "yyyy-MM-dd");
                        outshelltimeView.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        findViewById(R.id.note_injointime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                if (injointime != 0) {
                    c.setTime(new Date(injointime * 1000L));
                }
                DatePickerDialog dialog = new DatePickerDialog(NoteDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same zero-based month shift as the hatch-date picker, so the shown text
                        // and the stored timestamp agree.
                        String date = String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth);
                        injointime = DateUtils.stringToTimeStamp(date, "yyyy-MM-dd");
                        injointimeView.setText(date);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        findViewById(R.id.note_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // A note id of -1 on the entry means no note exists yet. Any other id is kept so submit
        // edits that note, and its current values are fetched.
        if (application.getNoteid() != -1) {
            this.noteid = application.getNoteid();
            loadData();
        }

    }

    private void loadData() {
        // Uses the single-note URL with the id set above. The decoder turns the response body into
        // a Note for onSuccess.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), noteid));
        request.setDecoder(new GsonDecoder(Note.class));
        request.setResponseHandler(new SimpleResponseHandler<Note>() {
            @Override
            public void onSuccess(Note note) {
                display(note);
            }

            @Override
            public void onFailure(int status, String errorBody) {
                // Tries to read the server's ErrorResponse message. A body that is not valid JSON
                // falls back to a generic toast.
                try {
                    Gson gson = new Gson();
                    ErrorResponse response = gson.fromJson(errorBody, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.show("数据获取失败");
                }
            }

            @Override
            public void onException(Request request, Exception ex) {
                // Keeps the base handling before showing the fetch-failure toast.
                super.onException(request, ex);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the inputs from a fetched note. Fields not set here keep what onCreate already put in
     * them.
     */
    private void display(Note note) {
        // Foot rings are stored as "year-code-ring"
        String[] f = note.getFatherfootring().split("-");

        // The length checks let shorter strings fill only the parts they have. For example, "a-b"
        // sets year and code and leaves the ring input untouched, and parts after the third are
        // ignored.
        if (f.length >= 1) {
            fuyearView.setText(f[0]);
        }
        if (f.length >= 2) {
            fucodeView.setText(f[1]);
        }
        if (f.length >= 3) {
            fufootringView.setText(f[2]);
        }

        // Split the same way as the father's ring so submit can rejoin both in the same order.
        String[] m = note.getMotherfootring().split("-");

        if (m.length >= 1) {
            muyearView.setText(m[0]);
        }
        if (m.length >= 2) {
            mucodeView.setText(m[1]);
        }
        if (m.length >= 3) {
            mufootringView.setText(m[2]);
        }

        // Updating the field as well as the label means a later submit resends the loaded value.
        sex = note.getSex();
        sexView.setText(sex == 1 ? "雄" : "雌");

        feathercolorView.setText(note.getFeathercolor());

        // The field takes the value even when it is 0 or negative, but the label is only written
        // for positive values.
        outshelltime = note.getOutshelltime();

        if (outshelltime > 0) {
            outshelltimeView.setText(F.Date.format(outshelltime, "yyyy-MM-dd"));
        }

        injointime = note.getInjointime();

        if (injointime > 0) {
            injointimeView.setText(F.Date.format(injointime, "yyyy-MM-dd"));
        }

        remarkView.setText(note.getRemark());

    }

    private void submit() {
        // Raw input text, sent without trimming or validation.
        String fuyear = fuyearView.getEditableText().toString();
        String fucode = fucodeView.getEditableText().toString();
        String fufootring = fufootringView.getEditableText().toString();
        String muyear = muyearView.getEditableText().toString();
        String mucode = mucodeView.getEditableText().toString();
        String mufootring = mufootringView.getEditableText().toString();
        String feathercolor = feathercolorView.getEditableText().toString();
        String remark = remarkView.getEditableText().toString();

        // Joined in the order display splits them. Empty inputs yield "--", which display reads
        // back as three empty parts.
        String fatherfootring = String.format("%s-%s-%s", fuyear, fucode, fufootring);
        String motherfootring = String.format("%s-%s-%s", muyear, mucode, mufootring);

        // This local url shadows the field of the same name. A note id of -1 picks the collection
        // URL; any other id picks the item URL.
        String url = noteid == -1 ? String.format(url_new, Global.getServerHost()) : String.format(url_edit, Global.getServerHost(), noteid);
        Request request = new CBSUserRequest(url);
        FormEncodingBuilder body = new FormEncodingBuilder();
        // The "" + prefix turns the entry's numeric fields into form strings; a null getter result
        // would be sent as the text "null".
        body.add("userid", "" + UserModule.getUser().getId())
                .add("competitionid", "" + application.getCompetitionid())
                .add("matcherbh", "" + application.getMatcherbh())
                .add("matchername", "" + application.getMatchername())
                .add("footring", "" + application.getFootring())
                .add("fatherfootring", fatherfootring)
                .add("motherfootring", motherfootring)
                .add("sex", "" + sex)
                .add("feathercolor", feathercolor)
                .add("outshelltime", "" + outshelltime)
                .add("injointime", "" + injointime)
                .add("remark", "" + remark);
        // Both branches send the same body; only the HTTP method differs.
        if (noteid == -1) {
            request.post(body.build());
        } else {
            request.put(body.build());
        }

        // The server's reply is decoded as a Note so the id of a newly created note can be read.
        request.setDecoder(new GsonDecoder(Note.class));
        request.setResponseHandler(new SimpleResponseHandler<Note>() {
            @Override
            public void onSuccess(Note response) {
                // Records the server-assigned id only for a create, just before the screen closes.
                if (noteid == -1) {
                    noteid = response.getId();
                }
                Toast.show("保存成功");
                NoteDetailActivity.this.finish();
            }

            @Override
            public void onFailure(int status, String errorBody) {
                // Catches any exception, not only JSON syntax errors, so every unreadable error
                // body falls back to the generic save-failure toast.
                try {
                    ErrorResponse response = F.getGson().fromJson(errorBody, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("保存失败");
                }
            }

            @Override
            public void onException(Request request, Exception ex) {
                // Keeps the base handling, then reports the save as failed.
                super.onException(request, ex);
                Toast.show("保存失败");
            }
        });
        Global.getHttpClient().send(request);
    }
}
