// Build step: rewrites android.support references in the support-era libraries (Glide 3, BGA widgets,
// android-crop, AMap 3D map) to androidx with the served jetifier-processor.
// Usage: java -cp <jetifier-processor classpath> Jetify.java IN_DIR OUT_DIR
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        for (File f : in.listFiles()) {
            File to = new File(out, f.getName());
            if (!to.exists() || to.lastModified() < f.lastModified()) mappings.add(new FileMapping(f, to));
        }
        if (mappings.isEmpty()) return;
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS()).transform2(mappings, true, false);
    }
}
