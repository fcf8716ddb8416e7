// gmavenplus script (phase initialize). For every resolved dependency of type aar (all scopes):
//  * writes target/aar-classes/<g>__<a>__<v>.jar = classes.jar + libs/*.jar of the AAR (reused if newer)
//  * re-points the Artifact at that jar with a handler that is addedToClasspath, so
//    ${project.compileClasspathElements} / testClasspathElements (kotlinc, kapt, javac, surefire) contain it
//  * lists the original .aar files in target/android/aars.txt for android-res.sh (res/, manifests, R.txt)
import java.util.zip.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler
def outDir = new File(project.build.directory, 'aar-classes'); outDir.mkdirs()
def listFile = new File(project.build.directory, 'android/aars.txt'); listFile.parentFile.mkdirs()
def handler = new DefaultArtifactHandler('aar')
handler.setExtension('jar'); handler.setLanguage('java'); handler.setAddedToClasspath(true)
int n = 0, total = 0
def aarLines = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    total++
    if (a.file.name.endsWith('.aar')) aarLines << "${a.groupId}.${a.artifactId}-${a.version}\t${a.file}"
    def dest = new File(outDir, "${a.groupId}__${a.artifactId}__${a.version}.jar")
    boolean has = dest.exists() && dest.lastModified() >= a.file.lastModified()
    if (!has) {
        new ZipFile(a.file).withCloseable { zf ->
            def inner = zf.entries().toList().findAll { it.name == 'classes.jar' || (it.name.startsWith('libs/') && it.name.endsWith('.jar')) }
            inner.sort { it.name == 'classes.jar' ? 0 : 1 }
            if (inner) {
                def seen = new HashSet()
                new ZipOutputStream(new FileOutputStream(dest)).withCloseable { zos ->
                    inner.each { e ->
                        def zin = new ZipInputStream(zf.getInputStream(e))
                        for (def je = zin.nextEntry; je != null; je = zin.nextEntry) {
                            if (je.directory || !seen.add(je.name)) continue
                            zos.putNextEntry(new ZipEntry(je.name)); zos << zin; zos.closeEntry()
                        }
                    }
                }
                has = true
            }
        }
    }
    if (has) { a.setArtifactHandler(handler); a.setFile(dest); n++ }
}
listFile.text = aarLines.join('\n') + '\n'
log.info("aar-classpath: ${n} of ${total} AARs put on the class paths (${outDir}); AAR list in ${listFile}")
