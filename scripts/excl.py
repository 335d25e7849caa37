#!/usr/bin/env python3
"""Dev helper: add/remove paths (relative to src/main/java) in app/pom.xml's exclusion list.
usage: excl.py add|rm PATH...   |  excl.py list"""
import re, sys
POM = __import__('os').path.join(__import__('os').path.dirname(__file__), '..', 'app', 'pom.xml')
p = open(POM).read()
m = re.search(r'(<excludes>\n)(.*?)(\s*</excludes>)', p, re.S)
cur = set(re.findall(r'<exclude>([^<]+)</exclude>', m.group(2)))
cmd, paths = sys.argv[1], sys.argv[2:]
if cmd == 'list':
    print('\n'.join(sorted(cur))); sys.exit(0)
cur = cur | set(paths) if cmd == 'add' else cur - set(paths)
body = ''.join(f'                    <exclude>{x}</exclude>\n' for x in sorted(cur))
p = p[:m.start()] + m.group(1) + body + '                  </excludes>' + p[m.end():]
open(POM, 'w').write(p)
print(len(cur), 'excluded')
