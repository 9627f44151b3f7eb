-- The Tree Network's tables in plain PostgreSQL: the columns the mod reads and writes over the
-- REST API, the keys its upserts name in on_conflict, and the forum rows that go with their post.

create table tree_profiles (
    user_id uuid primary key,
    minecraft_uuid uuid not null unique,
    minecraft_name text not null,
    verified boolean not null,
    client_version text not null,
    protocol_version integer not null,
    updated_at timestamptz not null
);

create table tree_appearances (
    minecraft_uuid uuid primary key,
    user_id uuid not null,
    cosmetic_ids jsonb not null,
    aura_id text not null,
    particle_id text not null,
    arrowtrail_id text not null,
    nametag_id text not null,
    pet_enabled boolean not null,
    pet_id text not null,
    pet_name text not null,
    revision bigint not null,
    updated_at timestamptz not null
);

create table tree_suggestions (
    id uuid primary key default gen_random_uuid(),
    user_id uuid not null,
    author_name text not null,
    title text not null,
    description text not null,
    category text not null,
    status text not null,
    score integer not null,
    comment_count integer not null,
    created_at timestamptz not null default now()
);

create table tree_suggestion_votes (
    suggestion_id uuid not null references tree_suggestions (id) on delete cascade,
    user_id uuid not null,
    primary key (suggestion_id, user_id)
);

create table tree_suggestion_comments (
    id uuid primary key default gen_random_uuid(),
    suggestion_id uuid not null references tree_suggestions (id) on delete cascade,
    user_id uuid not null,
    author_name text not null,
    body text not null,
    created_at timestamptz not null default now()
);
