package com.evrilio.beacon.proximity;

/**
 * 비콘의 Function 들이(Approach, Enter, StayIn..)  상황에 발생하는지 판단하기 위한 Event 설정 정보들
 *
 */
public class EventRules {

    // 접근(Approach) 이벤트 스캔 조건 설정
    public static boolean IS_USE_APPROACH = true;           // Approach 사용 여부
    /**
     * Every field here is public, static and non-final, so one assignment changes the rule for
     * every caller in the process.
     */
    public static int APPROACH_EVENT_COUNT = 0;             // 발생하기 위한 횟수
    public static int APPROACH_EVENT_TIME = 0;              // 발생하기 위한 지속 시간

    // 범위밖 체류(StayOut) 이벤트 스캔 조건 설정
    public static boolean IS_USE_STAYOUT = true;            // StayOut 사용 여부
    public static int STAYOUT_EVENT_COUNT = 0;              // 발생하기 위한 미 발견횟수
    public static int STAYOUT_EVENT_TIME = 20000;           // 발생하기 위한 미 발견시간
    /**
     * The repeat interval defaults to three times the trigger time: 60000 against 20000. StayIn
     * uses the same pair.
     */
    public static int STAYOUT_EVENT_INTERVAL = 60000;       // 반복 발생 간격

    // 진입(Enter) 이벤트 스캔 조건 설정
    public static boolean IS_USE_ENTER = true;              // Enter 사용 여부
    /**
     * Enter and Leave are the only rules with a nonzero default count, 3, and their time is 0.
     */
    public static int ENTER_EVENT_COUNT = 3;                // 발생하기 위한 횟수
    public static int ENTER_EVENT_TIME = 0;                 // 발생하기 위한 지속 시간

    // 출현(Appear) 이벤트 스캔 조건 설정
    public static boolean IS_USE_APPEAR = true;             // Appear 사용 여부
    public static int APPEAR_EVENT_COUNT = 0;               // 발생하기 위한 횟수
    public static int APPEAR_EVENT_TIME = 0;                // 발생하기 위한 지속 시간

    // 범위내 체류(StayIn) 이벤트 스캔 조건 설정
    public static boolean IS_USE_STAYIN = true;             // StayIn 사용 여부
    public static int STAYIN_EVENT_COUNT = 0;               // 발생하기 위한 미 발견횟수
    public static int STAYIN_EVENT_TIME = 20000;            // 발생하기 위한 미 발견시간
    public static int STAYIN_EVENT_INTERVAL = 60000;        // 반복 발생 간격

    // 이탈(Leave) 이벤트 스캔 조건 설정
    public static boolean IS_USE_LEAVE = true;              // Leave 사용 여부
    public static int LEAVE_EVENT_COUNT = 3;                // 발생하기 위한 횟수
    public static int LEAVE_EVENT_TIME = 0;                 // 발생하기 위한 지속 시간

    // 소멸(Vanish) 이벤트 스캔 조건 설정
    public static boolean IS_USE_VANISH = true;             // Vanish 사용 여부
    /**
     * Vanish and Expired have no interval field, unlike StayOut and StayIn.
     */
    public static int VANISH_EVENT_COUNT = 0;               // 발생하기 위한 횟수(미검출)
    public static int VANISH_EVENT_TIME = 20000;            // 발생하기 위한 지속 시간(미검출)

    // 만료(Expired) 이벤트 스캔 조건 설정
    public static boolean IS_USE_EXPIRED = true;            // Expired 사용 여부
    public static int EXPIRED_EVENT_COUNT = 0;              // 발생하기 위한 횟수(발생 후)
    public static int EXPIRED_EVENT_TIME = 20000;           // 발생하기 위한 지속 시간(발생 후)

}
