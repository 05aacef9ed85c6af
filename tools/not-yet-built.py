#!/usr/bin/env python3
"""Remakes not-yet-built.txt: starts from the current list (or, with --all, from an empty one),
compiles with Maven offline, adds every first-commit file that the compilers report, and repeats
until the build compiles.
Run from the project's root; logs go to $TMPDIR (or /tmp)/not-yet-built-N.log, as each round cleans target/."""
import os, re, subprocess, sys

LIST = 'not-yet-built.txt'


def load():
    return set(l.strip() for l in open(LIST) if l.strip()) if os.path.exists(LIST) else set()


def save(paths):
    with open(LIST, 'w') as f:
        f.write(''.join(p + '\n' for p in sorted(paths)))


def failing(out):
    bad = set('src/main/java/' + m for m in re.findall(r'target/built-src/(\S+?\.(?:kt|java))', out))
    for cls in re.findall(r'class ([\w.$]+), unresolved supertypes', out):
        name = cls.split('.')[-1].split('$')[0]
        grep = subprocess.run(['grep', '-rlE', r'(class|interface|object) ' + name + r'\b', 'target/built-src'],
                              capture_output=True, text=True).stdout.split()
        bad.update('src/main/java/' + g[len('target/built-src/'):] for g in grep)
    return bad


def main():
    if '--all' in sys.argv:
        save(set())
    logs = os.environ.get('TMPDIR', '/tmp')
    for rnd in range(1, 60):
        r = subprocess.run(['mvn', '-B', '-o', '-q', '-DskipTests', 'clean', 'compile'], capture_output=True, text=True)
        out = r.stdout + r.stderr
        open(os.path.join(logs, 'not-yet-built-%d.log' % rnd), 'w').write(out)
        if r.returncode == 0:
            print('compiles; %d files on the list' % len(load()))
            return 0
        cur = load()
        new = failing(out) - cur
        print('round %d: %d more files on the list' % (rnd, len(new)), flush=True)
        if not new:
            print('no file to add: see %s/not-yet-built-%d.log' % (logs, rnd))
            return 1
        save(cur | new)
    return 1


if __name__ == '__main__':
    sys.exit(main())
