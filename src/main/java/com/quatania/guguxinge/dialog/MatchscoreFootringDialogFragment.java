/*
 * Shows a menu dialog titled with a footring value and offers four actions: cancel, flying
 * analysis, notes and the zhiding award screen. Flying and zhiding start activities with the
 * competition and matcher values as extras. Notes depends on the user's tier: bojin and huangjin
 * users fetch a note id with getNoteid and then open NoteDetailActivity. Every other tier gets a
 * FootringSearchMemberDialogFragment prompt. All setters must be called before the view is created
 * or a button is tapped, because the handlers read the fields at that time.
 */
package com.quatania.guguxinge.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.CompetitionMatchscoreZhidingAwardActivity;
import com.quatania.guguxinge.activity.NoteDetailActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.type.UserMemberType;

import java.lang.reflect.Type;

public class MatchscoreFootringDialogFragment extends CBSDialogFragment {
    private String footring;
    private TextView titleView;
    private int competitionid;
    /**
     * Filled with the host, competitionid through %d and footring through %s. For competition 12
     * and footring "A1" the query ends in "competitionid=12&footring=A1"; String.format inserts
     * the footring text as given, without URL encoding.
     */
    private String url_note = "%s/note/api/v1/competitions/notes/byfootring?competitionid=%d&footring=%s";
    private String competitiontitle;
    private String matcherbh;
    private String matchername;
    /**
     * Stays 0 until a note lookup succeeds, and each later success overwrites it.
     */
    private int noteid = 0;

    public void setFootring(String footring) {
        this.footring = footring;
    }

    public void setCompetitionid(int competitionid) {
        this.competitionid = competitionid;
    }

    public void setMatchername(String matchername) {
        this.matchername = matchername;
    }

    public void setMatcherbh(String matcherbh) {
        this.matcherbh = matcherbh;
    }

    public void setCompetitiontitle(String competitiontitle) {
        this.competitiontitle = competitiontitle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_matchscore_footring, container, false);

        titleView = (TextView) view.findViewById(R.id.dialog_title);
        // The dialog title is the footring string itself, read once when the view is created.
        titleView.setText(footring);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener runs first and then the dialog dismisses itself, so the
                // listener sees the dialog still showing.
                onCancelListener.onClick(MatchscoreFootringDialogFragment.this);
                MatchscoreFootringDialogFragment.this.dismiss();
            }
        });

        view.findViewById(R.id.dialog_flying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CompetitionFlyingAnalysisWebActivity.class);
                // competitionid goes as an int extra; footring, matcher name and matcher number go
                // as strings under the keys footring, name and bh.
                intent.putExtra("competitionid", competitionid);
                intent.putExtra("footring", footring);
                intent.putExtra("name", matchername);
                intent.putExtra("bh", matcherbh);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.dialog_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only bojin and huangjin membership ids reach the note lookup; any other id,
                // including dazhong or an unknown value, gets the membership prompt.
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()
                        || UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                    getNoteid();
                } else {
                    FootringSearchMemberDialogFragment dialog = new FootringSearchMemberDialogFragment();
                    dialog.setTitle("开通会员即可使用赛鸽管家");
                    // Both choices dismiss the prompt and open the same MemberWebActivity; neither
                    // passes extras.
                    dialog.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(getContext(), MemberWebActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void toBJ(CBSDialogFragment fragment) {
                            fragment.dismiss();
                            Intent intent = new Intent(getContext(), MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Using the child fragment manager ties the prompt to this dialog fragment
                    // instead of to the hosting activity.
                    dialog.show(getChildFragmentManager(), "footring_member");
                }

            }
        });

        view.findViewById(R.id.dialog_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the flying screen, this one receives the competition title and matcher
                // name but not the matcher number.
                Intent intent = new Intent(getActivity(), CompetitionMatchscoreZhidingAwardActivity.class);
                intent.putExtra("footring", footring);
                intent.putExtra("competitiontitle", competitiontitle);
                intent.putExtra("matchername", matchername);
                intent.putExtra("competitionid", competitionid);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Looks up the note id for this competition and footring. It then builds a
     * CompetitionApplication from the note id and matcher fields and opens NoteDetailActivity with
     * that object serialized to JSON. Each tap sends a new lookup.
     */
    private void getNoteid() {
        Request request = new CBSUserRequest(String.format(url_note, Global.getServerHost(), competitionid, footring));
        Type saveType = new TypeToken<Note>() {
        }.getType();
        request.setDecoder(new GsonDecoder(saveType));

        request.setResponseHandler(new SimpleResponseHandler<Note>() {
            @Override
            public void onSuccess(Note result) {
                noteid = result.getNoteid();

                CompetitionApplication app = new CompetitionApplication();
                app.setNoteid(noteid);
                app.setFootring(footring);
                app.setMatcherbh(matcherbh);
                app.setMatchername(matchername);
                app.setCompetitionid(competitionid);

                Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
                // The application is passed as a JSON string from F.getGson(), so the receiving
                // screen has to decode it with compatible field names.
                intent.putExtra("application", F.getGson().toJson(app));
                intent.putExtra("competitionname", competitiontitle);
                startActivity(intent);
            }

            // A failure shows nothing and opens no screen; the user stays on this dialog.
            @Override
            public void onFailure(int status, String error) {
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Gson maps the JSON key noteid here; if the key is missing, 0 is stored and passed on to
     * NoteDetailActivity.
     */
    private class Note {
        private int noteid;

        public int getNoteid() {
            return noteid;
        }

        public void setNoteid(int noteid) {
            this.noteid = noteid;
        }
    }
}
