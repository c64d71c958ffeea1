#!/usr/bin/env python3
"""Compiles the whole tree (src/main/java, stubs, generated R) with javac and prints the errors
grouped by file and by missing symbol, so that the gaps are taken from the compiler.

  python3 build/compile-report.py            report on the whole tree
  python3 build/compile-report.py app/message  also print each error of the files under these paths
  python3 build/compile-report.py --update   also find the first-commit files that compile now
                                             (dropping failing files until the rest compiles) and
                                             write that list of excludes into pom.xml

Run `mvn -q -DskipTests generate-sources` first: it unpacks the AARs and makes R.
"""
import collections, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src/main/java')
STUBS = os.path.join(ROOT, 'stubs')
TARGET = os.path.join(ROOT, 'target')


def java_files(top):
    for d, _, names in os.walk(top):
        for n in names:
            if n.endswith('.java'):
                yield os.path.join(d, n)


def classpath():
    cp_file = os.path.join(TARGET, 'classpath.txt')
    if not os.path.exists(cp_file):
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile', '-Dmdep.outputFile=' + cp_file],
                       cwd=ROOT, check=True)
    return open(cp_file).read().strip() + os.pathsep + os.path.join(TARGET, 'classes')


def compile_files(files, cp):
    out = tempfile.mkdtemp(prefix='whole-tree-')
    args = os.path.join(out, 'sources.args')
    with open(args, 'w') as f:
        f.write('\n'.join('"%s"' % p for p in files))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17',
                        '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '-cp', cp, '-d', out, '@' + args],
                       capture_output=True, text=True)
    subprocess.run(['rm', '-rf', out])
    errors = collections.defaultdict(list)
    cur = None
    for line in r.stderr.splitlines():
        m = re.match(r'^(/.*\.java):(\d+): error: (.*)$', line)
        if m:
            cur = [m.group(3), 'line ' + m.group(2)]
            errors[m.group(1)].append(cur)
        elif cur is not None and line.strip().startswith('symbol:'):
            cur.append(line.strip())
    return errors


def report(errors):
    by_symbol = collections.Counter()
    for path, errs in errors.items():
        for e in errs:
            sym = [s for s in e[2:] if s.startswith('symbol:')]
            by_symbol[(e[0] if not sym else sym[0])] += 1
    print('== %d files with errors, %d errors' % (len(errors), sum(len(e) for e in errors.values())))
    print('== by missing symbol')
    for s, n in by_symbol.most_common(200):
        print('%6d  %s' % (n, s))
    print('== by file')
    for path in sorted(errors):
        print('%4d  %s' % (len(errors[path]), os.path.relpath(path, ROOT)))
    detail = [a for a in sys.argv[1:] if not a.startswith('--')]
    if detail:
        print('== errors in ' + ' '.join(detail))
        for path in sorted(errors):
            rel = os.path.relpath(path, SRC)
            if any(rel.startswith(d) or os.path.relpath(path, ROOT).startswith(d) for d in detail):
                for e in errors[path]:
                    print('%s:%s: %s' % (rel, e[1][5:], ' | '.join([e[0]] + e[2:])))


def write_excludes(excluded):
    pom = os.path.join(ROOT, 'pom.xml')
    text = open(pom).read()
    start = text.index('<!--EXCLUDES-->')
    end = text.index('</excludes>')
    lines = ''.join('                        <exclude>%s</exclude>\n' % os.path.relpath(p, STUBS if p.startswith(STUBS + os.sep) else SRC)
                    for p in sorted(excluded))
    text = text[:start] + '<!--EXCLUDES-->\n' + lines + '                    ' + text[end:]
    open(pom, 'w').write(text)


def main():
    cp = classpath()
    own = sorted(java_files(SRC)) + sorted(java_files(STUBS))
    extra = sorted(java_files(os.path.join(TARGET, 'generated-sources/r')))
    errors = compile_files(own + extra, cp)
    report(errors)
    if '--update' in sys.argv:
        keep = [p for p in own if p not in errors]
        while True:
            errs = compile_files(keep + extra, cp)
            bad = [p for p in keep if p in errs]
            if not bad:
                break
            keep = [p for p in keep if p not in errs]
        write_excludes(sorted(set(own) - set(keep)))
        print('== %d of %d files compile; pom.xml excludes the rest' % (len(keep), len(own)))


if __name__ == '__main__':
    main()
