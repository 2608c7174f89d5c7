package pacRunlogic;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pac1.Bean.ScriptFlowData;

/**
 * Writes the default run logic of a new script: &lt;script dir&gt;/&lt;name&gt;.xml, running every
 * flow once, in order.
 */
public class RunLogic
{
	private String name;

	/** owner is not used by the recorder (it passes null). */
	public RunLogic(Object owner, String name)
	{
		this.name = name;
	}

	public boolean createDefaultRunLogicFile(ScriptFlowData fd)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<RunLogic name=\"").append(name).append("\" scriptType=\"").append(fd.getScriptType())
				.append("\" project=\"").append(fd.getProjName()).append("\" subProject=\"").append(fd.getSubProjName())
				.append("\" script=\"").append(fd.getScriptName()).append("\">\n  <Sequence>\n");
		for (Object flow : fd.getAllFlowNames())
			xml.append("    <Flow name=\"").append(flow).append("\"/>\n");
		xml.append("  </Sequence>\n</RunLogic>\n");
		try
		{
			File dir = new File(fd.getScriptAbsolPath());
			dir.mkdirs();
			Files.write(new File(dir, name + ".xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
