package com.lib.logthisannotaitons_release;

public final class R {

    private R() { //-- Empty constr. for final classes
    }

    public final static class string {
        public static final int app_name = 2131689514;

        private string() {
        } //-- Empty constr. for final classes
    }

}
