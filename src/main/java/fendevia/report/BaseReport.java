package fendevia.report;

import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.Map;

/**
 * A ReportBase whose extras are its failure message and level and the bad files it packs: a file
 * given to deleteFile goes into the report's zip and is removed once the zip is written.
 */
public abstract class BaseReport extends ReportBase
{
	public static final String KEY_SEVERITY = "severity";

	protected Map<String, String> reportMap;

	public BaseReport(ReportField field, Map<String, String> param)
	{
		super(field, param);
		reportMap = param;
	}

	public void setMessage(String message)
	{
		putParam(KEY_ERROR_MSG, message);
	}

	public void addParam(String key, String value)
	{
		putParam(key, value);
	}

	protected void deleteFile(File file)
	{
		trackFile(file, true);
	}

	public abstract void cleanUpFiles();

	@Override
	public void collectExtras()
	{
		putParam(KEY_SEVERITY, getSeverity().name());
		cleanUpFiles();
	}
}
