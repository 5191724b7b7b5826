package fendevia.report;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.StorageUtil;

public class ReportEnv
{
	public static boolean isNetworkAvailable()
	{
		return Device.getNetType() != -1;
	}

	public static boolean isSdcardAvailable()
	{
		return StorageUtil.isSdcardAvailable();
	}
}
