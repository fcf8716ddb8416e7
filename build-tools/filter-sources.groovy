// gmavenplus script (phase initialize). Copies src/main/java to target/filtered-src/main/java,
// leaving out every file matched by the exclusion list ${src.exclude} (default build-tools/sources.exclude):
//   one glob per line, relative to src/main/java ('**' crosses folders, '*' does not), '#' comments,
//   a leading '!' re-includes, the LAST matching line wins (like .gitignore); plain paths are globs too.
// Only changed files are copied; files no longer selected are deleted from the copy, so the
// copy is always exactly "src/main/java minus the list". Writes target/filtered-src/included.txt.
import java.nio.file.*
def base = project.basedir.toPath()
def src = base.resolve('src/main/java')
def dst = project.build.directory.with { new File(it, 'filtered-src/main/java').toPath() }
def listPath = session.userProperties['src.exclude'] ?: project.properties['src.exclude'] ?: 'build-tools/sources.exclude'
if (!new File(listPath).absolute) listPath = base.resolve(listPath).toString()
def rules = []
def lf = new File(listPath)
if (!lf.exists()) log.warn("filter-sources: ${listPath} missing, compiling all of src/main/java")
else lf.eachLine { l ->
    l = l.trim(); if (!l || l.startsWith('#')) return
    boolean neg = l.startsWith('!'); if (neg) l = l.substring(1).trim()
    rules << [neg, FileSystems.default.getPathMatcher('glob:' + l)]
}
def keep = [] as Set
Files.walk(src).withCloseable { st ->
    st.filter { Files.isRegularFile(it) }.each { p ->
        def rel = src.relativize(p)
        boolean excluded = false
        rules.each { r -> if (r[1].matches(rel)) excluded = !r[0] }
        if (!excluded) keep << rel.toString()
    }
}
int copied = 0, removed = 0
keep.each { r ->
    def s = src.resolve(r), d = dst.resolve(r)
    if (!Files.exists(d) || Files.getLastModifiedTime(d) != Files.getLastModifiedTime(s) || Files.size(d) != Files.size(s)) {
        Files.createDirectories(d.parent)
        Files.copy(s, d, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES); copied++
    }
}
if (Files.exists(dst)) {
    Files.walk(dst).withCloseable { st -> st.filter { Files.isRegularFile(it) }.toList() }.each { p ->
        if (!keep.contains(dst.relativize(p).toString())) { Files.delete(p); removed++ }
    }
} else Files.createDirectories(dst)
new File(dst.parent.toFile(), 'included.txt').text = keep.sort().join('\n') + '\n'
log.info("filter-sources: ${keep.size()} files selected from src/main/java by ${listPath} (${rules.size()} rules); ${copied} copied, ${removed} removed")
