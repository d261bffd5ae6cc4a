/*
 * Plain Gson model for a statistics response, split into three nested groups read from the
 * progression, training and general keys. Every value except the email count is kept as a raw
 * String, so any numeric or date formatting is left to the caller. A group or key absent from the
 * JSON leaves its field null, or 0 for the int count, so any getter here can return null.
 */
package com.vellevo.ggmobile.module;

import com.google.gson.annotations.SerializedName;

public class Stats {

    @SerializedName("progression")
    private Progression progression;
    @SerializedName("training")
    private Training training;
    @SerializedName("general")
    private General general;

    public Training getTraining() {
        return training;
    }

    /**
     * Gson writes the fields directly and never calls these setters; they serve code that builds
     * or edits a Stats by hand.
     */
    public void setTraining(Training training) {
        this.training = training;
    }

    public Progression getProgression() {
        return progression;
    }

    public void setProgression(Progression progression) {
        this.progression = progression;
    }

    public General getGeneral() {
        return general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    /**
     * Training group: values under first_email, last_email, last_week, last_month and total_time,
     * all strings whose format the JSON decides.
     */
    public static class Training {

        @SerializedName("first_email")
        private String firstEmail;
        @SerializedName("last_email")
        private String lastEmail;
        @SerializedName("last_month")
        private String lastMonth;
        @SerializedName("last_week")
        private String lastWeek;
        @SerializedName("total_time")
        private String totalTime;

        public String getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public String getFirstEmail() {
            return firstEmail;
        }

        public void setFirstEmail(String firstEmail) {
            this.firstEmail = firstEmail;
        }

        public String getLastMonth() {
            return lastMonth;
        }

        public void setLastMonth(String lastMonth) {
            this.lastMonth = lastMonth;
        }

        public String getLastWeek() {
            return lastWeek;
        }

        public void setLastWeek(String lastWeek) {
            this.lastWeek = lastWeek;
        }

        public String getLastEmail() {
            return lastEmail;
        }

        public void setLastEmail(String lastEmail) {
            this.lastEmail = lastEmail;
        }
    }

    /**
     * Progression group; emailDone is the only int here, so Gson accepts a number or a quoted
     * number for numberemailsdone, fails the whole parse on other text, and leaves 0 when the key
     * is missing.
     */
    public static class Progression {

        @SerializedName("numberemailsdone")
        private int emailDone;
        @SerializedName("lessons_completed")
        private String lessonsCompleted;
        @SerializedName("currentassiduity")
        private String assiduity;
        @SerializedName("participation_rate_current")
        private String participationRate;
        /**
         * This key is capitalised unlike its neighbours; Gson matches keys exactly, so the capital
         * G must stay.
         */
        @SerializedName("GeneralProgression")
        private String generalProgresion;

        public int getEmailDone() {
            return emailDone;
        }

        public void setEmailDone(int emailDone) {
            this.emailDone = emailDone;
        }

        public String getLessonsCompleted() {
            return lessonsCompleted;
        }

        public void setLessonsCompleted(String lessonsCompleted) {
            this.lessonsCompleted = lessonsCompleted;
        }

        public String getAssiduity() {
            return assiduity;
        }

        public void setAssiduity(String assiduity) {
            this.assiduity = assiduity;
        }

        public String getParticipationRate() {
            return participationRate;
        }

        public void setParticipationRate(String participationRate) {
            this.participationRate = participationRate;
        }

        public String getGeneralProgresion() {
            return generalProgresion;
        }

        public void setGeneralProgresion(String generalProgresion) {
            this.generalProgresion = generalProgresion;
        }
    }

    /**
     * General group: the current level string and the latest values under the lastvocab,
     * lastgrammar, lastoralcomp and lastwrittencomp keys.
     */
    public static class General {

        @SerializedName("StringGeneralLevelCurrent")
        private String generalLever;
        @SerializedName("lastvocab")
        private String lastVocab;
        @SerializedName("lastgrammar")
        private String lastGrammar;
        @SerializedName("lastoralcomp")
        private String lastOral;
        @SerializedName("lastwrittencomp")
        private String lastWriten;

        public String getGeneralLever() {
            return generalLever;
        }

        public void setGeneralLever(String generalLever) {
            this.generalLever = generalLever;
        }

        public String getLastGrammar() {
            return lastGrammar;
        }

        public void setLastGrammar(String lastGrammar) {
            this.lastGrammar = lastGrammar;
        }

        public String getLastWriten() {
            return lastWriten;
        }

        public void setLastWriten(String lastWriten) {
            this.lastWriten = lastWriten;
        }

        public String getLastVocab() {
            return lastVocab;
        }

        public void setLastVocab(String lastVocab) {
            this.lastVocab = lastVocab;
        }

        public String getLastOral() {
            return lastOral;
        }

        public void setLastOral(String lastOral) {
            this.lastOral = lastOral;
        }
    }

}
