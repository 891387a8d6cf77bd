#!/usr/bin/env python3
"""Finds the largest set of candidate source files that compiles: builds, drops each file that has an error, and
builds again until the build passes. Candidates: the files matched by the patterns given (relative to src/main/java),
or the files that failed last time. Writes the passing set to build/sources/<part>.txt (one path a line).
Usage: build/tools/fixpoint.py <part> <ant-like glob>...   e.g.  fixpoint.py sdk 'com/fenrozo/mywatch/**'
Needs a working `mvn -o` (run one online build first)."""
import fnmatch, glob, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
SRC = os.path.join(ROOT, 'src/main/java')
ERR = re.compile(r'(?:file://)?' + re.escape(os.path.join(ROOT, 'target/selected-src')) + r'/([^:\s]+\.(?:kt|java))')


def main():
    part, pats = sys.argv[1], sys.argv[2:]
    out = os.path.join(ROOT, 'build/sources', part + '.txt')
    files = set()
    for p in pats:
        files |= {os.path.relpath(f, SRC) for f in glob.glob(os.path.join(SRC, p), recursive=True) if os.path.isfile(f)}
    files = {f for f in files if f.endswith(('.kt', '.java'))}
    it = 0
    while True:
        it += 1
        with open(out, 'w') as fh:
            fh.write(''.join(f + '\n' for f in sorted(files)))
        r = subprocess.run([os.environ.get('MVN', 'mvn'), '-o', '-B', '-q', 'compile'], cwd=ROOT, capture_output=True, text=True)
        log = r.stdout + r.stderr
        bad = {m.group(1) for m in ERR.finditer(log)}
        print(f'[fixpoint] round {it}: {len(files)} files, {len(bad)} with errors, rc={r.returncode}', flush=True)
        if r.returncode == 0:
            break
        mine = bad & files
        if not mine:
            print(log[-4000:])
            sys.exit('[fixpoint] the build fails outside the candidates')
        files -= mine
    print(f'[fixpoint] {len(files)} files compile; list in {out}')


if __name__ == '__main__':
    main()
