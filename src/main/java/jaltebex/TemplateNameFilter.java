package jaltebex;

// Matches ViewHost's templates by name; its work is reached only through hidden call sites.
class TemplateNameFilter {
    final ViewHost owner;
    final String name;

    TemplateNameFilter(ViewHost owner, String name) {
        this.owner = owner;
        this.name = name;
    }
}
