package com.telribex.together;

public final class Manifest {
    public static final class permission {
        /**
         * 당신의 앱으로 Cloud로부터 메시지를 수신할 수 있도록 권한을 허가합니다.
         */
        public static final String C2D_MESSAGE="com.telribex.together.permission.C2D_MESSAGE";
    }
}
