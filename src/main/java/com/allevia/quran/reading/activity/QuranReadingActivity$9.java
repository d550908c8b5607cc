package com.allevia.quran.reading.activity;

import android.content.DialogInterface;

import com.allevia.quran.reading.db.DownloadFileAsync;
import com.allevia.quran.util.Base64TextDecoder;

public final class QuranReadingActivity$9 implements DialogInterface.OnClickListener {
    public final QuranReadingActivity activity;

    public QuranReadingActivity$9(QuranReadingActivity quranReadingActivity) {
        this.activity = quranReadingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlWdjlxlbHNvZnQuY29tL011c2xpbV9wcm8vUXVyYW5fUmVhZGluZy8=Ljxso.com:9721"));
        stringBuilder.append("quran_db.zip");
        this.activity.task_download = new DownloadFileAsync(stringBuilder.toString(), this.activity.Parent_dire_path, "databases", "quran_db", this.activity);
        this.activity.task_download.execute(new String[0]);
    }
}
