/*
 * Receives activity results, either raw from onActivityResult or as ResultData.
 */
package app.guitar.result;

import android.content.Intent;

public interface ResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResult(ResultData result);
}
