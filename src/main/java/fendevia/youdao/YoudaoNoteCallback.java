package fendevia.youdao;

import android.os.Bundle;

interface YoudaoNoteCallback
{
	void onSuccess(Bundle data);

	/** @param authError the token is missing, expired or refused: sign in again */
	void onFail(boolean authError);
}
