// Run by gmavenplus-plugin in the first phase (initialize). Maven resolves every <type>aar</type>
// dependency but puts no AAR on a class path. For each one this script unpacks the AAR into
// target/aars/<groupId>/<artifactId>/ and rewrites the dependency, in the loaded model, into a
// system-scoped jar pointing at its classes.jar (plus one per libs/*.jar). Clearing the project's
// dependency artifacts makes Maven resolve again, with the rewritten model, before the next plugin.
import java.util.zip.ZipFile
import org.apache.maven.model.Dependency

def root = new File(project.build.directory, 'aars')
def byKey = project.artifacts.findAll { it.type == 'aar' }.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it] }
def added = []
def dropped = []
int n = 0
for (Dependency d : project.dependencies) {
    if (d.type != 'aar') continue
    def art = byKey["${d.groupId}:${d.artifactId}".toString()]
    if (art == null || art.file == null) {
        if (d.scope == 'test') { dropped << d; continue }     // test scope not resolved in this build
        throw new IllegalStateException("AAR not resolved: ${d.managementKey}")
    }
    def dir = new File(root, "${d.groupId}/${d.artifactId}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != art.file.path + ':' + art.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(art.file).withCloseable { z ->
            z.entries().each { e ->
                def f = new File(dir, e.name)
                if (!f.canonicalPath.startsWith(dir.canonicalPath)) return
                if (e.directory) { f.mkdirs(); return }
                f.parentFile.mkdirs()
                f.withOutputStream { o -> o << z.getInputStream(e) }
            }
        }
        stamp.text = art.file.path + ':' + art.file.lastModified()
    }
    n++
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { dropped << d; continue }        // e.g. empty KMP root AARs
    d.type = 'jar'; d.scope = 'system'; d.systemPath = classes.path
    def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []
    libs.sort { it.name }.each { j ->
        added << new Dependency(groupId: d.groupId, artifactId: d.artifactId, version: d.version,
                classifier: 'libs-' + j.name[0..-5], scope: 'system', systemPath: j.path)
    }
}
project.dependencies.removeAll(dropped)
project.dependencies.addAll(added)
project.resolvedArtifacts = null     // forces Maven to resolve the rewritten dependencies
project.dependencyArtifacts = null
log.info("[aars] ${n} AARs unpacked to ${root}; ${added.size()} libs/*.jar added; ${dropped.size()} without classes.jar")
