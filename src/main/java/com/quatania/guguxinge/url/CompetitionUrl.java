/*
 * Builds competition, candidate and score endpoint URLs by filling format templates with the
 * server host from Global and the caller's ids. Each getter reads the host at call time, so a host
 * change affects later calls. Templates containing {uid} come back with that text unchanged,
 * because String.format treats only % sequences as specifiers.
 */
package com.quatania.guguxinge.url;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;

public class CompetitionUrl {

    /**
     * %s slots take the host and string arguments, and %d slots take int ids. Passing a
     * non-integer to a %d slot makes String.format throw IllegalFormatConversionException.
     */
    private static String CompetitionMatchsUrl = "%s/competition/api/v1/detailedmatchs?provincecode=%s";
    private static String UserPhoneNumbersUrl = "%s/competition/api/v1/users/{uid}/phonenumbers";
    private static String UserPhoneNumbersDeleteUrl = "%s/competition/api/v1/phonenumbers/%d";
    private static String CompetitionDetailUrl = "%s/competition/api/v1/competitions/%d";
    private static String MyCompetitionsUrl = "%s/competition/api/v1/users/{uid}/competitions";

    private static String TrainMatchDetailUrl = "%s/competition/api/v1/competitions/%d/trainingmatchs/%d";
    private static String FormalMatchDetailUrl = "%s/competition/api/v1/competitions/%d/formalmatchs/%d";
    private static String SpecialMatchDetailUrl = "%s/competition/api/v1/competitions/%d/specialmatchs/%d";
    //查信鸽
    private static String CandidatesUrl = "%s/bi/api/v1/candidates?matchid=%d";
    private static String CandidatesMyUrl = "%s/bi/api/v1/mycandidates?matchid=%d&userid={uid}";

    //成绩

    private static String TrainingMatchScoreUrl = "%s/bi/api/v1/trainingmatchscores?matchid=%d";
    private static String FormalMatchScoreUrl = "%s/bi/api/v1/formalmatchscores?matchid=%d";
    /**
     * The My* score templates differ from the plain ones only by the my prefix and the extra
     * userid={uid} parameter.
     */
    private static String MyTrainingMatchScoreUrl = "%s/bi/api/v1/mytrainingmatchscores?matchid=%d&userid={uid}";
    private static String MyFormalMatchScoreUrl = "%s/bi/api/v1/myformalmatchscores?matchid=%d&userid={uid}";
    private static String MyCompetitionScoreUrl = "%s/bi/api/v1/mycompetitionscores?competitionid=%d&userid={uid}";

    public static String getCompetitionMatchsUrl(String provinceCode) {
        // A null provinceCode is formatted as the text null. For example, code 32 yields
        // <host>/competition/api/v1/detailedmatchs?provincecode=32.
        return String.format(CompetitionMatchsUrl, Global.getServerHost(), provinceCode);
    }

    public static String getUserPhoneNumbersUrl() {
        return String.format(UserPhoneNumbersUrl, Global.getServerHost());
    }
    public static String getDeleteUserPhoneNumbersUrl(int phoneNumberId) {
        // Fills the %d with the phone-number record id, so 15 yields
        // <host>/competition/api/v1/phonenumbers/15.
        return String.format(UserPhoneNumbersDeleteUrl, Global.getServerHost(), phoneNumberId);
    }

    public static String getCompetitionDetailUrl(int competitionId) {
        return String.format(CompetitionDetailUrl, Global.getServerHost(), competitionId);
    }

    //查信鸽
    public static String getCandidatesUrl(int competitionId) {
        // Whatever the parameter is called, its value fills the matchid query parameter.
        return String.format(CandidatesUrl, Global.getServerHost(),competitionId);
    }

    public static String getCandidatesMyUrl(int competitionId) {
        return String.format(CandidatesMyUrl, Global.getServerHost(),competitionId);
    }

    public static String getCandidatesSearchUrl(int competitionId, String key) {
        // Reuses the plain candidate template and appends the key as given, so the caller supplies
        // any URL encoding. For example, 7 and ab yield
        // <host>/bi/api/v1/candidates?matchid=7&key=ab.
        String url = String.format(CandidatesUrl, Global.getServerHost(),competitionId);
        url+="&key="+key;
        return url;
    }

    public static String getMyCompetitionsUrl() {
        return String.format(MyCompetitionsUrl, Global.getServerHost());
    }

    public static String getTrainMatchDetailUrl(int competitionId, int matchId) {
        // Argument order matters: competitionId fills the first %d and matchId the second, so (3,
        // 9) yields <host>/competition/api/v1/competitions/3/trainingmatchs/9.
        return String.format(TrainMatchDetailUrl, Global.getServerHost(), competitionId, matchId);
    }

    public static String getFormalMatchDetailUrl(int competitionId, int matchId) {
        return String.format(FormalMatchDetailUrl, Global.getServerHost(), competitionId, matchId);
    }

    public static String getSpecialMatchDetailUrl(int competitionId, int matchId) {
        return String.format(SpecialMatchDetailUrl, Global.getServerHost(), competitionId, matchId);
    }

    public static String getTrainingMatchScoreUrl(int matchId) {
        return String.format(TrainingMatchScoreUrl, Global.getServerHost(), matchId);
    }

    public static String getFormalMatchScoreUrl(int matchId) {
        return String.format(FormalMatchScoreUrl, Global.getServerHost(), matchId);
    }

    public static String getMyTrainingMatchScoreUrl(int matchId) {
        return String.format(MyTrainingMatchScoreUrl, Global.getServerHost(), matchId);
    }

    public static String getMyFormalMatchScoreUrl(int matchId) {
        User user=UserModule.getUser();
        if (user!=null){
            user.getId();
        }
        return String.format(MyFormalMatchScoreUrl, Global.getServerHost(), matchId);
    }

    public static String getMyCompetitionScoreUrl(int competitionId) {
        // The value fills the competitionid query parameter, not a match id.
        return String.format(MyCompetitionScoreUrl, Global.getServerHost(), competitionId);
    }

}
