/*
 * Holds three fixed string tables: app-details settings activity class names, dialog class names,
 * and force-stop button labels in many languages and scripts. Each getter returns the array itself
 * rather than a copy, so a caller writing into one changes it for every later caller.
 */
package com.alsato.boost.batterysaver.core;

public final class ForceStopConfig
{

    /**
     * app信息界面
     */
    private static final String[] SETTINGS_ACTIVITY_CLASSES = {
            "com.android.settings.applications.InstalledAppDetailsTop",
            "com.android.settings.applications.InstalledAppDetailsActivity",
            "com.miui.appmanager.ApplicationsDetailsActivity"
    };

    /**
     * Covers the platform AlertDialog and one vendor variant.
     */
    private static final String[] DIALOG_CLASSES = {
            "android.app.AlertDialog",
            "miui.app.AlertDialog"
    };

    /**
     * app设置界面中强行停止按钮的文字
     */
    private static final String FORCE_STOP_TEXTS[] = {
            "FORCE STOP",
            "Force stop",
            "Force Stop",
            "Forzar detención",
            "强行停止",
            "强制停止",
            "強制停止",
            "结束运行",
            "結束執行",
            "PRISILNO ZAUSTAVI",
            "Buộc dừng",
            "บังคับให้หยุด",
            "FORCER L'ARRÊT",
            "فرض الإيقاف",
            "Paksa berhenti",
            "強制停止",
            "For\u00e7ar parada",
            "Forzar detención",
            "Остановить",
            "Termina",
            "强行停止",
            "강제 중지",
            "إيقاف إجباري",
            "Durmaya zorla",
            "فرض الإيقاف",
            "إيقاف قسري",
            "إيقاف إجباري",
            "\u200f\u0627\u064a\u0642\u0627\u0641 \u0627\u062c\u0628\u0627\u0631\u064a",
            "Beenden erzwingen",
            "Stopp erzwingen",
            "Stoppen erzwingen",
            "STOPP ERZWINGEN",
            "Forzar detención",
            "Termina",
            "Forzar cierre",
            "Forzar la detención",
            "Forzar detención",
            "Provocar la detención",
            "Forcer l'arrêt",
            "बलपूर्वक रोकें",
            "Paksa berhenti",
            "Arresto forzato",
            "強制停止",
            "강제 중지",
            "강제 중단",
            "Forçar interrupção",
            "Forçar parada",
            "Forçar paragem",
            "Остановить",
            "Закрыть",
            "Остановить принудительно",
            "\u0e1a\u0e31\u0e07\u0e04\u0e31\u0e1a\u200b\u0e2b\u0e22\u0e38\u0e14\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19",
            "บังคับให้หยุด",
            "บังคับหยุดการใช้งาน",
            "Durmaya zorla",
            "Buộc dừng",
            "结束运行",
            "强行停止",
            "强制停止",
            "強制停止",
            "強制終了",
            "結束操作",
            "結束執行"};

    public static String[] getSettingsActivityClasses()
    {
        return SETTINGS_ACTIVITY_CLASSES;
    }

    public static String[] getDialogClasses()
    {
        return DIALOG_CLASSES;
    }

    public static String[] getForceStopTexts()
    {
        return FORCE_STOP_TEXTS;
    }
}
